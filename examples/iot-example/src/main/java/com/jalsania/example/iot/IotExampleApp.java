/*
 * Both roles live in one application. The active profile decides which nested configuration
 * applies: the provider side declares UserAction as provided, and the consumer side declares it as
 * used and obtains a bean to call.
 */
package com.jalsania.example.iot;

import com.jalsania.springboot.iot.annotation.EnableIotService;
import com.jalsania.springboot.iot.annotation.Provide;
import com.jalsania.springboot.iot.spi.service.v1.UserAction;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

/**
 * Profile "provider" provides UserAction (and the /Provider HTTP API on port 8081);
 * profile "consumer" calls it over MQTT, prints the Results and exits.
 */
@SpringBootApplication
public class IotExampleApp {

    public static void main(String[] args) {
        SpringApplication.run(IotExampleApp.class, args);
    }

    @Profile("provider")
    @Configuration
    @EnableIotService(provides = @Provide(UserAction.class))
    static class ProviderConfig {
    }

    @Profile("consumer")
    @Configuration
    @EnableIotService(uses = UserAction.class)
    static class ConsumerConfig {
        @Bean
        CommandLineRunner callProvider(ConfigurableApplicationContext context) {
            return args -> {
                // Fetched by the bean name "UserAction" with a type check; startup fails here if
                // no such bean exists.
                UserAction userAction = context.getBean("UserAction", UserAction.class);
                // The first argument is the session. Calling with "provider" and then "nobody"
                // shows how the answers differ by caller.
                System.out.println("availables(provider) = " + userAction.availables("provider", new UserAction.AvailablesBody()));
                System.out.println("availables(nobody)   = " + userAction.availables("nobody", new UserAction.AvailablesBody()));
                // SpringApplication.exit runs the shutdown callbacks and returns an exit code,
                // which System.exit then uses, so the JVM stops after a single run.
                System.exit(SpringApplication.exit(context));
            };
        }
    }
}
