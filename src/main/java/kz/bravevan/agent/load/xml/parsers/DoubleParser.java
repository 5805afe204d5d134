package kz.bravevan.agent.load.xml.parsers;

import android.content.Context;

import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.tags.Tag;

import org.xmlpull.v1.XmlPullParser;

/**
 * <b>Класс, реализующий парсер вещественного числа</b><br>
 * Используется для парсинга данных о цене, доходе, количестве и т.д.
 *
 */
public class DoubleParser extends ElementParser<Double, Object> {

    /**
     * Конструктор класса
     * @param context контекст
     * @param tag XML тэг
     * @param logRegister журнал логов
     */
    public DoubleParser(final Context context, final LogRegister logRegister, final Tag tag) {
        super(context, logRegister, tag);
    }

    /**
     * Парсит значение текущего тэга из массива {@link XmlPullParser} и, если существует {@link ElementListener},
     * передает его в {@link ElementListener#setData(Object, Tag)}.
     * Если при парсинге выбрасывается исключение {@link NumberFormatException}, фиксирует ошибку в журнале о
     * неверном формате числа
     * @param parser парсер XML
     * @param data переданные данные
     * @param elementListener объект, который используется для связи с родительскими парсерами
     */
    @Override
    public void parse(final XmlPullParser parser, final Object data, final ElementListener<Double> elementListener) {
        String text = getText(parser);
        try {
            // Only a dot is accepted as the decimal separator: "1.5" parses, "1,5" does not. Forms
            // like "1e3" and "NaN" are also accepted.
            mValue = Double.valueOf(text);
        } catch (NumberFormatException e) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext
                    .getString(R.string.wrong_format_number), text, mTag), e);
        }
        // The listener is called even after a format error. It then gets the value left from
        // before, which is null after clearValue.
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
