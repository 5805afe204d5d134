package kz.bravevan.agent.load.xml.parsers;

import android.content.Context;

import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.tags.Tag;

import org.xmlpull.v1.XmlPullParser;

/**
 * <b>Класс, реализующий логический парсер для реквизита </b>
 *
 */
public class BooleanParser extends ElementParser<Boolean, Object> {

    /**
     * Конструктор класса
     * @param context контекст
     * @param tag XML тэг
     * @param logRegister журнал логов
     */
    public BooleanParser(final Context context, final LogRegister logRegister, final Tag tag) {
        super(context, logRegister, tag);
    }

    /**
     * Парсит значение текущего тэга из массива {@link XmlPullParser} и, если существует {@link ElementListener},
     * передает его в {@link ElementListener#setData(Object, Tag)}.
     * @param parser парсер XML
     * @param data переданные данные
     * @param elementListener объект, который используется для связи с родительскими парсерами
     */
    @Override
    public void parse(final XmlPullParser parser, final Object data, final ElementListener<Boolean> elementListener) {
        String text = getText(parser);
        try {
            // Integers are tried first: "0" gives false, while "1" and "-5" give true. Any other
            // text goes to Boolean.valueOf, where only "true" in any letter case gives true. Null
            // text makes parseInt throw, and valueOf(null) then gives false.
            mValue = Integer.parseInt(text) != 0;
        } catch (NumberFormatException e) {
            mValue = Boolean.valueOf(text);
        }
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
