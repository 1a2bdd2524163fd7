/*
 * Registers a Spring Boot customizer for the auto-configured Jackson ObjectMapper builder so
 * serialized dates are not written as numeric timestamps.
 */
package com.calretor.plus.gaea.flowable.config;

import com.fasterxml.jackson.databind.SerializationFeature;

import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JacksonConfiguration {
    // Write dates as text rather than numeric timestamps
    @Bean
    public Jackson2ObjectMapperBuilderCustomizer objectMapperBuilderCustomizer() {
        // Spring Boot applies this lambda to its auto-configured builder, so mappers built from
        // that builder inherit the disabled feature.
        return jacksonObjectMapperBuilder -> jacksonObjectMapperBuilder.featuresToDisable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
    }
}
