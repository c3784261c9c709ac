package exc.tea;

/*
   class to store a label and the total associated to it in a chart
*/
public class TccCLabel {
    protected double dTotal = 0;
    protected double id_ = 0;
    String label_ = null;

    /**
     * Only the value and label are kept; the last two arguments are ignored.
     */
    public TccCLabel(double v, String l, String t, String s) {
        id_ = v;
        label_ = l;
    }

    public String getText() {
        return label_;
    }

    public void setText(String s) {
        label_ = new String(s);
    }
}
