/*
 * Holds one record: a key and value fixed by the constructor, plus optional attributes (contact
 * strings, flags, counters, timestamps) that callers fill in through setters and read back through
 * getters. No member computes or checks anything; each setter stores its argument as given and
 * each getter returns the stored field.
 */
package com.zenlabex.android.bdd.zon.data;

import java.util.Date;

/**
 * キーと値のほか、各種の属性を保持するデータクラスです
 */
public class DocumentRecord {
    /**
     * Every field other than key and value keeps Java's default (null for strings and dates, false
     * for flags, 0 for numbers) until its setter is called.
     */
    private String phone;
    private String address;
    private String note;
    private boolean enabled;
    private String key;
    private int size;
    private boolean locked;
    private String url;
    private int rank;
    private String label;
    private Date updatedAt;
    private boolean visible;
    private int count;
    private String code;
    private String name;
    private boolean active;
    private Date createdAt;
    private String value;
    private int readMemberCount;

    /**
     * Only key and value come from here, and neither has a setter, so both stay as given for the
     * record's lifetime; null is accepted for either.
     */
    public DocumentRecord(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The Date reference itself is stored, so later changes to the caller's Date object show
     * through getCreatedAt; the same holds for updatedAt.
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getValue() {
        return value;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getName() {
        return name;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getCode() {
        return code;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getCount() {
        return count;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLabel() {
        return label;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getUrl() {
        return url;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Boolean accessors are named getX rather than isX, so callers must use getEnabled(), not
     * isEnabled(), and likewise for the other flags.
     */
    public boolean getEnabled() {
        return enabled;
    }

    public int getSize() {
        return size;
    }

    public boolean getLocked() {
        return locked;
    }

    public boolean getActive() {
        return active;
    }

    public String getNote() {
        return note;
    }

    public int getRank() {
        return rank;
    }

    public boolean getVisible() {
        return visible;
    }

    /**
     * readMemberCount is separate from count; setting one never changes the other.
     */
    public void setReadMemberCount(int readMemberCount) {
        this.readMemberCount = readMemberCount;
    }

    public int getReadMemberCount() {
        return readMemberCount;
    }
}
