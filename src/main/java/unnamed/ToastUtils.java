package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * 描述: <br/>
 * <p/>
 * 主要功能: <br/>
 * toast管理
 */
public class ToastUtils {
    public static boolean toastEnabled = true;

    /**
     * toast提醒
     *
     * @param context context
     * @param message 提示信息
     */
    public static void showToast(Context context, CharSequence message) {
        // A null context, a null or empty message, or disabled toasts show nothing.
        if (toastEnabled && context != null && message != null && !"".equals(message))
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
