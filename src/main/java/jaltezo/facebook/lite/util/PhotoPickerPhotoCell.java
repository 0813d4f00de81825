package jaltezo.facebook.lite.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One square cell of the media grid (itemWidth px a side): the thumbnail, a check box in the
 * top-right corner inside a larger tap area (checkFrame), and the duration bar of a video.
 */
public class PhotoPickerPhotoCell extends FrameLayout {
    public ImageView photoImage;
    public FrameLayout checkFrame;
    public View checkBox;
    public FrameLayout videoInfoContainer;
    public TextView videoTextView;
    /**
     * Must be set before the first measure; at its default of 0 the cell measures 0 by 0.
     */
    public int itemWidth;

    /**
     * Checked is opaque; unchecked is white at alpha 0x80, about half transparent.
     */
    private static final int CHECKED_COLOR = 0xff2f8cd8;
    private static final int UNCHECKED_COLOR = 0x80ffffff;

    /** showCheckFrame: whether the check box and its tap area show. */
    public PhotoPickerPhotoCell(Context context, boolean showCheckFrame) {
        super(context);
        photoImage = new ImageView(context);
        photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(photoImage, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        checkFrame = new FrameLayout(context);
        checkFrame.setVisibility(showCheckFrame ? View.VISIBLE : View.GONE);
        // The 42 dp frame is the tap area around the 22 dp box. The box sits 6 dp in from the top
        // and right edges, so it spans 6 to 28 dp from the corner.
        addView(checkFrame, LayoutHelper.createFrame(42, 42, Gravity.RIGHT | Gravity.TOP, 0, 0, 0, 0));
        checkBox = new View(context);
        checkBox.setBackgroundColor(UNCHECKED_COLOR);
        checkFrame.addView(checkBox, LayoutHelper.createFrame(22, 22, Gravity.RIGHT | Gravity.TOP, 0, 6, 6, 0));

        videoInfoContainer = new FrameLayout(context);
        // Black at alpha 0x7f, about half transparent, behind the white duration text.
        videoInfoContainer.setBackgroundColor(0x7f000000);
        // Hidden until a caller makes it visible; INVISIBLE keeps the 16 dp bar in layout.
        videoInfoContainer.setVisibility(View.INVISIBLE);
        addView(videoInfoContainer, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 16, Gravity.BOTTOM | Gravity.LEFT, 0, 0, 0, 0));
        videoTextView = new TextView(context);
        videoTextView.setTextColor(Color.WHITE);
        videoTextView.setTextSize(12);
        videoInfoContainer.addView(videoTextView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 4, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is used for both dimensions, so the cell is always square, whatever size the
        // parent offers.
        int spec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

    /** animated is accepted for the callers; the state changes at once. */
    public void setChecked(boolean checked, boolean animated) {
        // The selected state follows the colour, so isSelected() reads back the checked state.
        checkBox.setSelected(checked);
        checkBox.setBackgroundColor(checked ? CHECKED_COLOR : UNCHECKED_COLOR);
    }
}
