/*
 * Starts the Spring Boot application and has MyBatis register every mapper interface under
 * uml.tech.mapper as an injectable bean.
 */
package uml.tech;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@MapperScan("uml.tech.mapper")
public class Application {
    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }
}
