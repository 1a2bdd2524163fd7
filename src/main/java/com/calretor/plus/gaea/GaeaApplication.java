/*
 * Boots the Spring application; component scanning covers this package and every package below it.
 */
package com.calretor.plus.gaea;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class GaeaApplication {

    public static void main(String[] args) {
        SpringApplication.run(GaeaApplication.class, args);
    }
}
