package unnamed;

import com.galravo.enjoystudy.vo.UserInfoVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the stored login user (the text UserInfoVO.createJson writes).
 */
public class UserInfoParser {

	/**
	 * Returns null for null or unreadable text.
	 */
	public static UserInfoVO parse(String json) {
		if (json == null) {
			return null;
		}
		try {
			return UserInfoVO.buildFromJson(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
