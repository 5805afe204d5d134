/*
 * Contract for sending a file out and getting a file back for a given date.
 */
package kz.bravevan.agent.load;

import java.io.File;
import java.util.Date;

public interface UploaderService {
    void upload(File data);
    File download(Date datetime);
}
