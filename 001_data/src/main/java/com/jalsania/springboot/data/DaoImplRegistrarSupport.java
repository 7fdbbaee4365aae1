/*
 * Registers beans for DAO interfaces in packages named by the importing class's annotations. It
 * reads a single EnableCommentDao and the EnableCommentDaos container, builds a Config per
 * annotation, merges their package sets and scans each package's class files. Each interface found
 * gets a DaoInvocationHandler bean and a JDK proxy bean backed by that same handler instance, and
 * the proxy depends on the handler so the handler is injected and initialised first. Classes that
 * are not interfaces are skipped.
 */
package com.jalsania.springboot.data;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.util.Assert;

@Configuration
public class DaoImplRegistrarSupport implements ImportBeanDefinitionRegistrar {
    private static final Logger log = LoggerFactory.getLogger(DaoImplRegistrarSupport.class);




    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        Assert.notNull(importingClassMetadata, "AnnotationMetadata must not be null!");
        Assert.notNull(registry, "BeanDefinitionRegistry must not be null!");


        log.info("注册comment DAOs");
        Class<?> annotationClass = EnableCommentDao.class;
        Class<?> containerClass = EnableCommentDaos.class;


        AnnotationAttributes attributes = null;
        List<Config> configs = new ArrayList<>();


        // The two annotation forms are read independently, so a class may carry both and
        // contribute packages from each.
        if (importingClassMetadata.getAnnotationAttributes(annotationClass.getName()) != null) {
            attributes = (AnnotationAttributes) importingClassMetadata.getAnnotationAttributes(annotationClass.getName());
            configs.add(Config.of(attributes));
        }

        if (importingClassMetadata.getAnnotationAttributes(containerClass.getName()) != null) {
            attributes = (AnnotationAttributes) importingClassMetadata.getAnnotationAttributes(containerClass.getName());

            for(AnnotationAttributes itemAttributes:attributes.getAnnotationArray("value")){
                configs.add(Config.of(itemAttributes));
            }

        }
        // A set, so a package named several times is scanned only once.
        Set<String> packages= new HashSet<>();
        for(Config config:configs){

            packages.addAll(config.packages);
        }

        handlePackages(packages,registry);


    }


    public static class Config {
        private Class<?>[] value;
        private String tablePrefix;
        private String[] basePackages;
        private Set<String> packages=new HashSet<>();

        /**
         * Packages come from the package of each class in value plus each basePackages string;
         * e.g. value={com.a.UserDao.class} and basePackages={"com.b"} give {"com.a","com.b"}.
         */
        public static Config of(AnnotationAttributes attributes) {
            Config self = new Config();

            self.value = attributes.getClassArray("value");
            self.tablePrefix = attributes.getString("tablePrefix");
            self.basePackages = attributes.getStringArray("basePackages");

            for(Class<?> clazz:self.value){
                self.packages.add(clazz.getPackage().getName());
            }
            for(String pkg:self.basePackages){
                self.packages.add(pkg);
            }



            return self;
        }


    }

    private void handlePackages(Set<String> packages,BeanDefinitionRegistry registry) {
        log.info("handleConfigs");
        for (String pkg : packages) {
            log.info("******** package={}", pkg);
            handlePackage(pkg, registry);
            log.info("********");
        }
    }

    private void handlePackage(String pkgName,BeanDefinitionRegistry registry) {
        try {
            String packageName = pkgName.replaceAll("\\.", "/");// 指定路径

            ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
            CachingMetadataReaderFactory factory = new CachingMetadataReaderFactory(resolver);
            // 扫描相应路径
            Resource[] resources = resolver.getResources("classpath*:" + packageName + "/*.class");
            for (Resource resource : resources) {
                MetadataReader reader = factory.getMetadataReader(resource);// 根据路径，获取到文件的元数据

                registerClass(reader,registry);

            }
        } catch (Exception e) {
            // Any read or load failure stops registration and propagates with the package name as
            // the message.
            throw new RuntimeException(pkgName + "", e);
        }
    }

    private void registerClass(MetadataReader reader,BeanDefinitionRegistry registry) throws ClassNotFoundException {
        String className = reader.getClassMetadata().getClassName();

        Class<Object> daoClass = (Class<Object>) Class.forName(className);
        if (!daoClass.isInterface()) {
            log.info("跳过={}", daoClass);
            return;
        }
        //注册daoImplClass

        DaoInvocationHandler daoInvocationHandler=new DaoInvocationHandler(daoClass);

        // Named as the interface's full name plus "DaoInvocationHandler", e.g.
        // com.a.UserDaoDaoInvocationHandler. The supplier returns the instance made above, which
        // the container still injects and initialises, so its manager is set and its init runs.
        String daoInvocationHandlerName = daoClass.getName() + "DaoInvocationHandler";
        RootBeanDefinition daoHandlerRootBeanDefinition =
                new RootBeanDefinition(DaoInvocationHandler.class, () -> daoInvocationHandler);

        registry.registerBeanDefinition(daoInvocationHandlerName, daoHandlerRootBeanDefinition);

        // The proxy bean takes the interface's full name and captures the same handler; dependsOn
        // forces the handler bean to be created first.
        RootBeanDefinition daoRootBeanDefinition = new RootBeanDefinition(daoClass, ()-> newProxyInstance(daoClass,daoInvocationHandler));
        daoRootBeanDefinition.setDependsOn(daoInvocationHandlerName);

        registry.registerBeanDefinition(daoClass.getName(), daoRootBeanDefinition);
        log.info(">> 注册CommentDaoImpl={}", daoClass.getName());

    }

    private Object newProxyInstance(Class<Object> daoClass,DaoInvocationHandler handler){
        // The proxy implements only the DAO interface and sends every call to the handler's
        // invoke.
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{daoClass}, handler);
    }

}
