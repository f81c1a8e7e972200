/*
 * Robolectric shadow whose isReleaseSigned returns true for any context, whatever the real
 * signature.
 */
package testsupport;

import android.content.Context;

import com.lanvefen.SecurityUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test only: the build counts as release-signed. */
@Implements(SecurityUtils.class)
public class ShadowSecurityUtils {
    @Implementation
    public boolean isReleaseSigned(Context context) {
        return true;
    }
}
