/*
 * List item holding a title, optional subtitle, drawable resource id and colour; it has no
 * setters, so isEnabled always reports true.
 */
package unnamed;

import android.graphics.Color;

public class TitledItem implements Enableable {
    private String title;
    private String subtitle;
    private boolean enabled = true;
    /**
     * -1 marks that no drawable was given; only the two constructors taking _drawable set it.
     */
    private int drawableId = -1;
    /**
     * Stays white unless a constructor with _color is used.
     */
    private int color = Color.WHITE;

    public TitledItem(int _drawable, String _title, String _subtitle) {
        drawableId = _drawable;
        title = _title;
        subtitle = _subtitle;
    }

    public TitledItem(int _drawable, String _title, String _subtitle, int _color) {
        drawableId = _drawable;
        title = _title;
        subtitle = _subtitle;
        color = _color;
    }

    /**
     * Subtitle stays null here.
     */
    public TitledItem(String _title) {
        title = _title;
    }

    public TitledItem(String _title, String _subtitle) {
        title = _title;
        subtitle = _subtitle;
    }

    public TitledItem(String _title, String _subtitle, int _color) {
        title = _title;
        subtitle = _subtitle;
        color = _color;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getColor() {
        return color;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

}
