/*
 * Binds student entries (avatar, name, grade, school and comment text) to list rows for
 * ViewHolderAdapter, caching each row's views in a ViewHolder. The avatar is loaded through the
 * shared AsyncImgLoadEngine from a thumbnail URL built from studentHeadPic with 120 and 120.
 * Tapping the avatar opens the contact detail for that student.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.SilkFlagVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.util.ArrayList;

public class SilkFlagAdapter extends ViewHolderAdapter<SilkFlagVO, SilkFlagAdapter.ViewHolder> {

    public SilkFlagAdapter(Context context, ArrayList<SilkFlagVO> baseVOs, ListView listview) {
        super(context, baseVOs, listview);
    }

    @Override
    protected ViewHolder createHolder(SilkFlagVO vo) {
        return new ViewHolder();
    }

    @Override
    protected void initHolder(ViewHolder viewHolder, View view, SilkFlagVO vo) {
        viewHolder.avatarView =  view.findViewById(R.id.iv_avatar);
        viewHolder.nameView =  view.findViewById(R.id.tv_name);
        viewHolder.gradeView =  view.findViewById(R.id.tv_grade);
        viewHolder.schoolView =  view.findViewById(R.id.tv_school);
        viewHolder.dividerView =  view.findViewById(R.id.ll_divider);
        viewHolder.commentView =  view.findViewById(R.id.tv_silk_flag_comment);
    }

    @Override
    protected View createItemView(Context ctx, SilkFlagVO vo) {
        return View.inflate(context, R.layout.list_item_silk_flag, null);
    }

    @Override
    protected void bindHolder(ViewHolder viewHolder, final SilkFlagVO vo, int position) {
        // The context is cast to BaseActivity to read bLoadingLvImage, so the adapter needs a
        // BaseActivity host. MyApplication's default avatar is passed as the fallback image.
        AsyncImgLoadEngine.getInstance(context).displayBitmap(BitmapUtil.getThumbUrl(vo.studentHeadPic, 120, 120),
                viewHolder.avatarView, listView, ((BaseActivity)(context)).bLoadingLvImage, true, MyApplication.getInstance().getDefaultAvatar());
        // A new listener is set on every bind, so a recycled row opens the student of the item it
        // now shows. vo is final so the listener can capture it.
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With a context that is not an Activity, the tap does nothing.
                if ( context instanceof Activity)
                    IntentNavigator.openContactsDetail((Activity)context, vo.studentID);
            }
        });
        viewHolder.nameView.setText(vo.studentName);
        viewHolder.gradeView.setText(vo.gradeName);
        viewHolder.schoolView.setText(vo.school);
        viewHolder.commentView.setText(vo.content);
        // The divider is visible only when both grade and school are non-empty. For example, a row
        // with a grade and an empty school hides it.
        if(TextUtils.isEmpty(vo.gradeName) || TextUtils.isEmpty(vo.school)) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    class ViewHolder {
        private RoundAngleImageView avatarView;
        private TextView nameView;
        private TextView gradeView;
        private TextView schoolView;
        private TextView commentView;
        private View dividerView;
    }
}
