/*
 * Lists CityVO.Grade entries as single text rows and reports taps on a row's text to an optional
 * GradeClickListener, passing the grade and its position. Because the TextView is the only child
 * the adapter touches, it is stored directly as the row's tag instead of in a holder object.
 * setGradeClickListener may be called before or after the list is shown, and taps while no
 * listener is set do nothing.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.CityVO;

import java.util.ArrayList;

public class GradeAdapter extends BaseAdapter {
	
	private ArrayList<CityVO.Grade> grades;
	private BaseActivity context;
	private GradeClickListener listener;
	
	public GradeAdapter(BaseActivity context, ArrayList<CityVO.Grade> grades){
		
		this.grades = grades;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null grade list counts as empty, so the list shows no rows instead of failing.
		return grades == null ? 0 : grades.size();
	}

	@Override
	public Object getItem(int position) {
		return grades.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		TextView tv;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_textview_grade, null);
			tv = (TextView)convertView.findViewById(R.id.tv_grade);
			convertView.setTag(tv);
		} else {
			tv = (TextView)convertView.getTag();
		}
		// gradeName is read fresh on each bind, so a recycled row shows the grade at its new
		// position.
		tv.setText(grades.get(position).gradeName);
		// Set on every bind so a recycled row reports the grade it now shows.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so a listener set after the rows are bound
				// still receives taps.
				if (listener != null) {
					listener.onGradeClick(grades.get(position), position);
				}
			}
		});
		
		return convertView;
	}
	
	public void setGradeClickListener(GradeClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 年级点击监听器
	 */
	public interface GradeClickListener {
		void onGradeClick(CityVO.Grade grade, int position);
	}

}
