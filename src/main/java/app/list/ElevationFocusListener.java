package app.list;

import android.view.View;

public final class ElevationFocusListener implements View.OnFocusChangeListener {
    public final void onFocusChange(View view, boolean hasFocus) {
        // Focused items are raised to translationZ 777 and drawn above neighbours; others sit at
        // 100.
        view.setTranslationZ((float)(hasFocus ? 777 : '\u0064'));
    }
}
