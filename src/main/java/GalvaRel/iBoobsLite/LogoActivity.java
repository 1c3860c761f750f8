/*
 * Shows the logo drawable as the whole About screen, building the view in code rather than from a
 * layout file.
 */
package GalvaRel.iBoobsLite;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

// The About screen: shows the logo
public class LogoActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.logo);
		setContentView(logo);
	}
}
