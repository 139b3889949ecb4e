// Stand-in for the CarouselView library's view (you.thiago:carouselview, not served): shows the images its listener binds, one at a time.
package you.thiago.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A plain FrameLayout holding one ImageView. Page 0 is shown once both the listener and a page
 * count are set; a tap moves on to the next page and wraps after the last one.
 */
public class CarouselView extends FrameLayout {

    private final ImageView imageView;
    private ImageListener imageListener;
    private int pageCount = 0;
    private int currentPosition = 0;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageCount > 1) {
                    showPosition((currentPosition + 1) % pageCount);
                }
            }
        });
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
        showPosition(0);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        showPosition(0);
    }

    private void showPosition(int position) {
        currentPosition = position;
        if (imageListener == null || pageCount <= 0) {
            imageView.setImageDrawable(null);
            return;
        }
        imageListener.setImageForPosition(position, imageView);
    }
}
