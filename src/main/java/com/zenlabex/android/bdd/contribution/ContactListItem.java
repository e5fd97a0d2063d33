/*
 * Holds one contact picker entry: its index, its display name and the dialog that created it.
 */
package com.zenlabex.android.bdd.contribution;

class ContactListItem {
    final ContactPickerDialog owner;

    private int index;

    private String name;

    public ContactListItem(ContactPickerDialog owner, int index, String name) {
        this.owner = owner;
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
