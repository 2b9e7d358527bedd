/* Stand-in for the context-menu library's MenuObject: a title and an icon from a resource, bitmap or drawable. */
package com.yalantis.contextmenu.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class MenuObject {
    final String title;
    private int resource;
    private Bitmap bitmap;
    private Drawable drawable;

    public MenuObject() {
        this("");
    }

    public MenuObject(String title) {
        this.title = title;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    Drawable icon(Context context) {
        if (drawable != null) {
            return drawable;
        }
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return resource == 0 ? null : ContextCompat.getDrawable(context, resource);
    }
}
