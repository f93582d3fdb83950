package org.alnevan;

import com.github.javaparser.ParseProblemException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class Main {
    public static void main(String[] args) throws IOException {
        // Both a source root and an output CSV path are required; otherwise the program exits with
        // status 1.
        if (args == null || args.length < 2) {
            System.out.println("Usage java -jar mant-index.jar <path to project> <output csv path>");
            System.exit(1);
        }

        String sourcePath = args[0];
        String outputCsvPath = args[1];

        // Shared across all files and keyed by class name, so methods credited to the same name
        // from different files are merged.
        Map<String, ClassMetrics> results = new HashMap<>();

        // Recorrer todos los archivos .java en el directorio proporcionado
        Files.walk(Paths.get(sourcePath))
                .filter(Files::isRegularFile)
                .filter(path -> path.toString().endsWith(".java"))
                .forEach(path -> {
                    // A file that throws IOException or fails to parse is reported and skipped so the
                    // rest of the walk continues.
                    try {
                        MaintainabilityIndexCalculator.processJavaFile(path.toFile(), results);
                    } catch (IOException | ParseProblemException e) {
                        System.err.println("Error al procesar " + path + ": " + e.getMessage());
                    }
                });

        // Generar el archivo CSV con los resultados
        MaintainabilityIndexCalculator.saveResultsToCSV(results, outputCsvPath);
        System.out.println("Resultados guardados en: " + outputCsvPath);
    }
}
