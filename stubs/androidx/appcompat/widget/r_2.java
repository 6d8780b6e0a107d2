/*
 * Stand-in for the image view that widget.BackgroundImageView extends under this name (no registry
 * serves androidx.appcompat.widget.r_2): a plain ImageView with the three View constructors.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class r_2 extends ImageView {

    public r_2(Context context) {
        super(context);
    }

    public r_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public r_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
