// Stand-in for PictureSelector 2.x: the picker's settings; forResult starts the system image picker.
package com.luck.picture.lib;

import android.content.Intent;
import android.provider.MediaStore;

public class PictureSelectionModel {
    private final PictureSelector selector;

    PictureSelectionModel(PictureSelector selector) {
        this.selector = selector;
    }

    /** Only one picture is picked: the system picker offers no more. */
    public PictureSelectionModel selectionMode(int mode) {
        return this;
    }

    /** The copy is always made. */
    public PictureSelectionModel compress(boolean compress) {
        return this;
    }

    /** Starts ACTION_PICK on images; its result reaches onActivityResult with this request code. */
    public void forResult(int requestCode) {
        Intent pick = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (selector.fragment != null) selector.fragment.startActivityForResult(pick, requestCode);
        else selector.activity.startActivityForResult(pick, requestCode);
    }
}
