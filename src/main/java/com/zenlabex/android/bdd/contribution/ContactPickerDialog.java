/*
 * Builds an AlertDialog whose body is a two-row list. The first row shows the contact name and the
 * second shows the phone menu label. Setters store the name, the image data and the selection
 * listener. create() builds the list from them, and a tap reports the row index through
 * ContactItemClickListener. loadImage fills an ImageView from the stored image fields.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import com.zenlabex.android.bdd.zon.util.ZonUtils;

public class ContactPickerDialog extends AlertDialog.Builder {

    ContactListAdapter adapter;
    AlertDialog dialog;
    ItemSelectionListener listener = null;
    private ListView listView;
    private Context context;
    private int imageType;
    private String imageId;
    private String imagePath;
    private String contactName;

    public ContactPickerDialog(Context context) {
        super(context);
        this.context = context;
    }

    private View createContactView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView = (ListView) inflater.inflate(R.layout.dialog_contact, null);

        ArrayList<ContactListItem> items = new ArrayList<ContactListItem>();
        // Indices 0 and 1 are what the selection listener receives, so setContactName must be
        // called before create() for the name row to have text.
        items.add(new ContactListItem(this, 0, contactName));
        items.add(new ContactListItem(this, 1, context.getResources().getString(R.string.menu_connection_phone)));
        adapter = new ContactListAdapter(this, context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ContactItemClickListener(this));
        return listView;
    }

    void loadImage(ImageView imageView) {
        // Type 0 uses a bundled icon picked by id. Any other type loads the file at imagePath,
        // falling back to the default icon when the file does not exist.
        if (imageType == 0) {
            imageView.setImageResource(ZonUtils.getUserIconResId(imageId));
        } else if (new File(imagePath).exists()) {
            Bitmap bmImg = BitmapFactory.decodeFile(imagePath);
            Bitmap roundBmImg = ZonUtils.roundCorners(bmImg, ZonUtils.dpToPx(context, 4));
            // If rounding returns null, the ImageView is left with whatever image it already had.
            if (roundBmImg != null) {
                imageView.setImageBitmap(roundBmImg);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_user_default);
        }
    }

    public void setImage(int type, String id, String path) {
        imageType = type;
        imageId = id;
        imagePath = path;
    }

    public void setOnContactSelectedListener(ItemSelectionListener newListener) {
        listener = newListener;
    }

    public void setContactName(String name) {
        contactName = name;
    }

    @Override
    public AlertDialog create() {
        // Kept in a field so ContactItemClickListener can close it after a selection.
        dialog = super.create();
        View view = createContactView();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
