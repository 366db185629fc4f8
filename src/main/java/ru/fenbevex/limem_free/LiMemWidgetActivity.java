/*
 * Activity that only shows the ok layout, with no other behaviour.
 */
package ru.fenbevex.limem_free;

import android.app.Activity;
import android.os.Bundle;

public class LiMemWidgetActivity extends Activity {

	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        

        setContentView(R.layout.ok);
       
}
}
