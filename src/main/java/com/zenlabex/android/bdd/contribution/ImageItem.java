package com.zenlabex.android.bdd.contribution;

/**
 * One cell of the image selection grid: the id handed back as selectedImage, and either a file
 * path or, when the path is null, a built-in drawable resource.
 */
class ImageItem {

    private final String id;
    private final String path;
    private final int resourceId;

    ImageItem(ImageSelectionDialog dialog, String id, String path, int resourceId) {
        this.id = id;
        this.path = path;
        this.resourceId = resourceId;
    }

    String getId() {
        return id;
    }

    String getPath() {
        return path;
    }

    int getResourceId() {
        return resourceId;
    }
}
