/*
 * Turns a JSON string token into a ZonedDateTime by handing the token's text to
 * ZonedDateTime.parse, which reads the ISO zoned date-time form.
 */
package com.seltetor.now.android.repository.remote.infrastructure.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import org.threeten.bp.ZonedDateTime;

public class ZonedDateTimeDeserializer extends JsonDeserializer<ZonedDateTime> {
    /**
     * Text that does not match that form makes parse throw a DateTimeParseException, which is
     * unchecked and not an IOException.
     */
    @Override
    public ZonedDateTime deserialize(final JsonParser jsonParser, final DeserializationContext deserializationContext) throws IOException {return ZonedDateTime.parse(jsonParser.getText());
    }
}
