// Stand-in for the CarouselView library's ImageListener (you.thiago:carouselview, not served): binds the image of one page.
package you.thiago.carouselview;

import android.widget.ImageView;

public interface ImageListener {

    void setImageForPosition(int position, ImageView imageView);
}
