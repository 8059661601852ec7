package shared.core.app.action;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dorvotro.yuxin.widget.StatusLayout;

/** A screen with a status layout: loading, empty, error or its content. */
public interface StatusHolder {

    /**
     * StatusHelper.showComplete accepts null here; the other StatusHelper methods need a layout.
     */
    StatusLayout getStatusLayout();

    void showComplete();

    void showLoading();

    void showLoading(int rawResId);

    void showError(View.OnClickListener clickListener);

    void showLayout(Drawable icon, CharSequence title, View.OnClickListener clickListener);

    void showLayout(int iconId, int titleId, View.OnClickListener clickListener);

    void showEmpty();
}
