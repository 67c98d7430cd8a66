package com.galrelio.buraco;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {

    @Test
    public void appStringIsReadThroughTheContext() {
        assertEquals("Buraco Aberto", RuntimeEnvironment.getApplication().getString(R.string.game_name_aberto));
    }
}
