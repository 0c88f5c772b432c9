// Stand-in for FloatingToolbar (com.github.rubensousa.floatingtoolbar): a row of buttons, one per item of
// the menu given by the layout attribute app:floatingMenu; an attached fab shows and hides it.
package com.github.rubensousa.floatingtoolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

public class FloatingToolbar extends LinearLayout {
    private ItemClickListener clickListener;

    public FloatingToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Menu menu = new PopupMenu(context, this).getMenu();
        int attr = context.getResources().getIdentifier("floatingMenu", "attr", context.getPackageName());
        int menuRes = 0;
        if (attr != 0 && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            menuRes = a.getResourceId(0, 0);
            a.recycle();
        }
        if (menuRes != 0) new MenuInflater(context).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) addView(button(menu.getItem(i)), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private Button button(final MenuItem item) {
        Button b = new Button(getContext());
        b.setText(item.getTitle());
        b.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
        b.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onItemClick(item);
        });
        b.setOnLongClickListener(v -> {
            if (clickListener != null) clickListener.onItemLongClick(item);
            return clickListener != null;
        });
        return b;
    }

    /** A click on the fab shows the toolbar when hidden and hides it when shown. */
    public void attachFab(FloatingActionButton fab) {
        fab.setOnClickListener(v -> {
            if (isShowing()) hide(); else show();
        });
    }

    public void setClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Plain visibility change in this stub; the library morphs the attached fab into the toolbar
     * with an animation.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public interface ItemClickListener {
        void onItemClick(MenuItem item);

        void onItemLongClick(MenuItem item);
    }
}
