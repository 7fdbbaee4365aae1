/*
 * Turns the @EnableIotService attributes into bean definitions. It registers one JDK proxy bean
 * for each interface in uses, and one IotService bean that carries the provides list, the uses
 * array and the same proxy handler.
 */
package com.jalsania.springboot.iot;

import com.jalsania.springboot.iot.annotation.EnableIotService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.ConstructorArgumentValues;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.Assert;

@Configuration
public class IotServiceRegistrarSupport implements ImportBeanDefinitionRegistrar {

    private static final Logger log = LoggerFactory.getLogger(IotServiceRegistrarSupport.class);

    @Override
    public void registerBeanDefinitions(AnnotationMetadata am, BeanDefinitionRegistry registry) {
        Assert.notNull(am, "AnnotationMetadata must not be null!");
        Assert.notNull(registry, "BeanDefinitionRegistry must not be null!");
        AnnotationAttributes attributes = (AnnotationAttributes) am.getAnnotationAttributes(EnableIotService.class.getName());

        AnnotationAttributes[] provides = (AnnotationAttributes[]) attributes.get("provides");
        Class[] uses = attributes.getClassArray("uses");

        IotProxyHandler proxyHandler = new IotProxyHandler();

        for (Class useClass : uses) {
            Object proxyObject = Proxy.newProxyInstance(useClass.getClassLoader(), new Class[]{useClass}, proxyHandler);
            // The bean is named by the simple class name, and its supplier returns this same proxy
            // instance each time.
            RootBeanDefinition definition = new RootBeanDefinition(useClass, () -> proxyObject);
            registry.registerBeanDefinition(useClass.getSimpleName(), definition);
        }
        ConstructorArgumentValues cargs = new ConstructorArgumentValues();
        MutablePropertyValues pvs = new MutablePropertyValues();
        List<ProvideConfig> provideList = new ArrayList<>();
        for (AnnotationAttributes p : provides) {
            // Each nested provides entry becomes one ProvideConfig holding its classes and
            // pathRule.
            provideList.add(new ProvideConfig(p.getClassArray("value"), p.getString("pathRule")));
        }
        pvs.add("provideList", provideList);
        pvs.add("iotProxyHandler", proxyHandler);
        pvs.add("uses", uses);
        // Spring applies these properties through the matching setters before the @PostConstruct
        // init, whose start() reads all three.
        RootBeanDefinition iotServiceDefinition = new RootBeanDefinition(IotService.class, cargs, pvs);
        registry.registerBeanDefinition(
                "iosService",
                iotServiceDefinition
        );
    }
    
}
