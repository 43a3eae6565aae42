package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.GamebaseTestSupport.Result;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamebaseInitializeTest {

    @Test
    public void initializeAnswersTheLaunchingInfo() throws Exception {
        GamebaseTestSupport.server();
        Result<LaunchingInfo> result = new Result<>();
        Gamebase.initialize(GamebaseTestSupport.activity(),
                GamebaseTestSupport.configuration(GamebaseTestSupport.APP_ID).build(), result);
        result.await();
        assertNull(result.error);
        assertEquals(200, result.data.getStatus().getCode());
        assertTrue(Gamebase.isInitialized());
    }
}
