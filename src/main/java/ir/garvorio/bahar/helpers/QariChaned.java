/*
 * Callback interface that passes a Qari and an int named lastQari to the implementer.
 */
package ir.garvorio.bahar.helpers;

import ir.garvorio.bahar.classes.Qari;

public interface QariChaned {

	void onQariChaned(Qari qari, int lastQari);

}
