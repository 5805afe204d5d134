package kz.bravevan.agent.load.xml.parsers;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.tags.Tag;

import org.xmlpull.v1.XmlPullParser;

/**
 * <b>Класс, реализующий парсер даты документа, справочника и т.д.</b><br>
 * Формат даты и времени задаётся в конструкторе
 *
 */
public class DateParser extends ElementParser<Date, Object> {

    /**
     * SimpleDateFormat for parse date
     */
    private SimpleDateFormat mDateFormat;

    /**
     * Конструктор класса
     * @param context контекст
     * @param dateFormat формат даты
     * @param logRegister журнал логов
     * @param tag XML тэг
     */
    public DateParser(final Context context, final SimpleDateFormat dateFormat, final LogRegister logRegister, final Tag tag) {
        super(context, logRegister, tag);
        // Keeps a reference to the caller's format object, so every parser built with the same
        // format shares one instance.
        mDateFormat = dateFormat;
    }

    /**
     * Парсит значение даты текущего тэга из массива {@link XmlPullParser} и, если существует {@link ElementListener},
     * передает его в {@link ElementListener#setData(Object, Tag)}.
     * Если при парсинге выбрасывается исключение {@link ParseException}, фиксирует ошибку в журнале о
     * неверном формате даты
     * @param parser парсер XML
     * @param data переданные данные
     * @param elementListener объект, который используется для связи с родительскими парсерами
     */
    @Override
    public void parse(final XmlPullParser parser, final Object data, final ElementListener<Date> elementListener) {
        String text = getText(parser);
        try {
            // Only a ParseException is caught here. A null text, as from a self-closing tag, is
            // not a ParseException.
            mValue = mDateFormat.parse(text);
        } catch (ParseException e) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext
                    .getString(R.string.wrong_format_date), text, mTag), e);
            // On a bad date the listener is not called, and mValue keeps whatever it held before
            // this call.
            return;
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
