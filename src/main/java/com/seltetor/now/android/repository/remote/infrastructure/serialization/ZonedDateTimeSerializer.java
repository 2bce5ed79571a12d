/*
 * Writes a ZonedDateTime as a JSON string in ISO offset form, the output side matching the
 * deserializer beside it.
 */
package com.seltetor.now.android.repository.remote.infrastructure.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class ZonedDateTimeSerializer extends JsonSerializer<ZonedDateTime> {
    @Override
    public void serialize(ZonedDateTime value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // ISO_OFFSET_DATE_TIME prints the offset but no zone ID, giving text shaped like
        // yyyy-MM-ddTHH:mm:ss+01:00.
        gen.writeString(value.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
    }
}
