package net.ixroro;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

public final class WebUtil {
    
    protected final static String getAssetPath(Context context, String path, boolean check) {

	    InputStream stream = null;

	    try
	    {	       
	        boolean exists = true;
	        String assetUrl = "file:///android_asset/www/" + path;
	        
	        if (check)
	        {
	            String testPath = "www/" + path;
	            // A missing asset makes open throw, which is logged and gives null; an opened
	            // stream is closed at once.
	            stream = context.getAssets().open(testPath);
	            exists = stream != null;
	            if (exists) stream.close();
	        }
	        
	        if (exists)
	           return assetUrl;
	    }
	    catch (Exception ex)
	    {
            Log.i("Lanretia WebUtil", "getAssetPath ex=" + ex);
	    }
	    
	    return null;
	}
}
