/*
 * Stand-in for the maker's "comment-helper" annotation processor, which can't be had here.
 * For every interface annotated @com.jalsania.springboot.data.annotation.Model it writes
 * Name.comment.properties beside the class: key method# + #paramType per parameter, value the
 * Base64 of the method's doc comment, and parameter.names#key = the parameter names joined by commas.
 */
package commenthelper;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.util.ElementFilter;
import javax.tools.StandardLocation;

@SupportedAnnotationTypes("com.jalsania.springboot.data.annotation.Model")
public class CommentHelperProcessor extends AbstractProcessor {

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        for (TypeElement annotation : annotations) {
            for (Element element : roundEnv.getElementsAnnotatedWith(annotation)) {
                if (element.getKind() == ElementKind.INTERFACE) {
                    write((TypeElement) element);
                }
            }
        }
        return false;
    }

    private void write(TypeElement type) {
        Properties properties = new Properties();
        for (ExecutableElement method : ElementFilter.methodsIn(type.getEnclosedElements())) {
            String comment = processingEnv.getElementUtils().getDocComment(method);
            if (comment == null) {
                continue;
            }
            StringBuilder key = new StringBuilder(method.getSimpleName() + "#");
            StringJoiner names = new StringJoiner(",");
            for (VariableElement parameter : method.getParameters()) {
                key.append('#').append(parameter.asType());
                names.add(parameter.getSimpleName());
            }
            properties.setProperty(key.toString(), Base64.getEncoder().encodeToString(comment.getBytes(StandardCharsets.UTF_8)));
            properties.setProperty("parameter.names#" + key, names.toString());
        }
        PackageElement pkg = processingEnv.getElementUtils().getPackageOf(type);
        try (Writer writer = processingEnv.getFiler().createResource(StandardLocation.CLASS_OUTPUT,
                pkg.getQualifiedName(), type.getSimpleName() + ".comment.properties", type).openWriter()) {
            properties.store(writer, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
