package com.obbevel.common.ad;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image view of the own (cross-promotion) banner; AdHandler sets its bitmap and click.
 */
public class ObbevelAdImage extends ImageView {

    public ObbevelAdImage(Context context) {
        super(context);
    }
}
