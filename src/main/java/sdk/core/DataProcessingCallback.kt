package sdk.core

import com.evlaLin.mediation.sdk.bean.WCallback

/** Answer of the data-processing dialog (GeoUtils.showConsentDialog): true when the user confirms. */
fun interface DataProcessingCallback : WCallback<Boolean>
