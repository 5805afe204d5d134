/*
 * Callbacks through which a loader reports parser progress, errors, warnings and completion.
 */
package kz.bravevan.agent.activity.exchange;

import kz.bravevan.agent.activity.BaseActivity;

public interface LogViewUpdater {

    void startParser(String text);

    void endParser();

    void errorParser(String e);

    void warnParser(String e);

    BaseActivity getActivity();

    void end();
}
