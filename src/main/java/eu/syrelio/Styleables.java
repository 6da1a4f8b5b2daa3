package eu.syrelio;

/**
 * The styleables the custom views read, under the names they use: each is the R.styleable entry
 * of the same name.
 */
public final class Styleables {

    public static final int[] AddressInputView = R.styleable.AddressInputView;
    public static final int[] AddressPreviewView = R.styleable.AddressPreviewView;
    public static final int[] ContentLoadingFrameLayout = R.styleable.ContentLoadingFrameLayout;
    public static final int[] FormButton = R.styleable.FormButton;
    public static final int[] InsetAwareFrameLayout_Layout = R.styleable.InsetAwareFrameLayout_Layout;
    public static final int[] MaxHeightFrameLayout = R.styleable.MaxHeightFrameLayout;
    public static final int[] PinMarkerView = R.styleable.PinMarkerView;
    public static final int[] RatingBar = R.styleable.RatingBar;

    private Styleables() {
    }
}
