/*
 * Enableable view holder; no code here sets either field, so view stays null and enabled false.
 */
package unnamed;

import android.view.View;

/**
 * View item.
 */
public class ViewItem implements Enableable {

    private View view;
    private boolean enabled;

    public View getView() {
        return view;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
