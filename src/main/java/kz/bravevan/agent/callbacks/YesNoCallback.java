/*
 * Callback with yes and no branches; being Serializable lets it go into a Bundle.
 */
package kz.bravevan.agent.callbacks;

import java.io.Serializable;

public interface YesNoCallback extends Serializable {
    void yes();

    void no();
}
