/*
 * Declares an empty activity that has no layout or behavior of its own.
 */
package bridebex.amroute;

import androidx.appcompat.app.AppCompatActivity;

public class MapsActivity extends AppCompatActivity {
    
}
