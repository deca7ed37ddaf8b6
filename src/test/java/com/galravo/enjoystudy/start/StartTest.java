package com.galravo.enjoystudy.start;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.SplashActivity;
import com.galravo.enjoystudy.activity.mine.SettingSelectGradeAndCityActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		Screens.freshServer();
	}

	@Test
	public void withoutChosenCityTheSplashAsksForTheCity() {
		Screens.start(SplashActivity.class, null);
		Intent[] next = new Intent[1];
		Screens.waitUntil(() -> {
			Screens.passTime(500);
			return (next[0] = Screens.nextStarted()) != null;
		});
		assertEquals(SettingSelectGradeAndCityActivity.class.getName(), next[0].getComponent().getClassName());
	}
}
