package kz.bravevan.agent.load.xml.parsers;

import android.content.Context;

import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.tags.Tag;

import org.xmlpull.v1.XmlPullParser;

/**
 * <b>Класс, реализующий текстовый парсер данных любого объекта (GUID, Description, GLN)</b>
 *
 */
public class TextParser extends ElementParser<String, Object> {

    /**
     * Конструктор класса
     * @param context контекст
     * @param tag XML тэг
     * @param logRegister журнал логов
     */
    public TextParser(final Context context, final LogRegister logRegister, final Tag tag) {
        super(context, logRegister, tag);
    }

    /**
     * Парсит текстовое значение для текущего тэга из массива {@link XmlPullParser} и, если существует {@link ElementListener},
     * передает его в {@link ElementListener#setData(Object, Tag)}.
     * @param parser парсер XML
     * @param data переданные данные
     * @param elementListener объект, который используется для связи с родительскими парсерами
     */
    @Override
    public void parse(final XmlPullParser parser, final Object data, final ElementListener<String> elementListener) {
        // Null from a self-closing tag, or "" from empty content, is passed on unchanged. It is up
        // to the listener to reject it.
        mValue = getText(parser);
        if (elementListener != null) {
            elementListener.setData(mValue, mTag);
        }
    }

    /**
     * Выводит в отладочный поток информацию о парсинге
     */
    @Override
    public void save() {
        mLogRegister.debug(getTag() + " : " + mValue);
    }
}
