/*
 * Shows two frame animations over the content while data loads. Both start in onCreateView and
 * stop when stopAnimation is called.
 */
package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galravo.enjoystudy.R;

/**
 * 加载动画页(超人+云朵的帧动画), 盖在内容上直到数据加载完
 */
public class LoadingAnimFragment extends Fragment {

	private AnimationDrawable superManAnim;
	private AnimationDrawable cloudAnim;

	/**
	 * The empty public constructor lets the framework recreate the fragment.
	 */
	public LoadingAnimFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_empty, container, false);
		// Swallows touches so the content under the animation cannot be used while loading.
		view.setClickable(true);
		ImageView superMan = (ImageView) view.findViewById(R.id.ivSuperMan);
		superMan.setBackgroundResource(R.anim.frame_super_man);
		// The background set from the frame resource is an AnimationDrawable; the cast needs that
		// resource to be an animation list.
		superManAnim = (AnimationDrawable) superMan.getBackground();
		ImageView cloud = (ImageView) view.findViewById(R.id.ivCloue1);
		cloud.setBackgroundResource(R.anim.frame_cloud);
		cloudAnim = (AnimationDrawable) cloud.getBackground();
		superManAnim.start();
		cloudAnim.start();
		return view;
	}

	public void stopAnimation() {
		// Before onCreateView both fields are null, so a call then does nothing.
		if (superManAnim != null) {
			superManAnim.stop();
		}
		if (cloudAnim != null) {
			cloudAnim.stop();
		}
	}
}
