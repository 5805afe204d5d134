/*
 * Handles the Storages list section, reusing a single StorageParser for its Storage children. It
 * logs an info line before parsing starts and a success mark after the inherited save.
 */
package kz.bravevan.agent.load.xml.parsers.storage;

import android.content.Context;

import kz.bravevan.agent.R;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementsParser;
import kz.bravevan.agent.load.xml.tags.XMLTag;

public class StoragesParser extends ElementsParser<StorageParser> {
    public StoragesParser(Context context, LogRegister logRegister) {
        super(context, new StorageParser(context, logRegister, XMLTag.Storage.STORAGE), logRegister, XMLTag.STORAGES);
    }

    @Override
    protected void beforeParse() {
        mLogRegister.info(mContext.getString(R.string.save_update_storages));
    }

    @Override
    public void save() {
        super.save();
        // Reached only when super.save returns without throwing.
        mLogRegister.success();
    }
}
