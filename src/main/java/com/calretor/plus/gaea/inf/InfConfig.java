/*
 * Puts an app secret check in front of the dynamic SQL execute endpoint. The interceptor is
 * declared as a bean, and the nested MVC configurer attaches that same bean to
 * AppSecretInterceptor.URL. The configurer is active only when WebMvcConfigurer is on the
 * classpath. Component scanning picks up the dynamic module package.
 */
package com.calretor.plus.gaea.inf;

import com.calretor.plus.gaea.inf.intercepter.AppSecretInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurationPackage;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@AutoConfigurationPackage
@ComponentScan(basePackages = {"com.calretor.plus.gaea.inf.module.dynamic"})
public class InfConfig {

  // The interceptor is built by the container so that its @Autowired helper gets injected. An
  // instance made with new inside addInterceptors would keep a null helper.
  @Bean
  public AppSecretInterceptor appSecretInterceptor(){
    return new AppSecretInterceptor();
  }

  @Configuration
  @ConditionalOnClass(WebMvcConfigurer.class)
  class InfWebMvcConfig implements WebMvcConfigurer {

    @Autowired
    private AppSecretInterceptor appSecretInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {

      // Only the execute path is registered, so the other dynamic endpoints are not checked by
      // this interceptor.
      registry.addInterceptor(appSecretInterceptor).addPathPatterns(AppSecretInterceptor.URL);
    }
  }
}
