/*
 * Parses each Java source file and scores every method declaration in it, folding the scores into
 * a shared map keyed by class name. For each method it derives printed line count, decision-point
 * complexity, comment density and a character/token volume. It combines these into an index
 * clamped to 0..100. The CSV writer then dumps one row per accumulated class.
 */
package org.alnevan;

import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.StaticJavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.stmt.Statement;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MaintainabilityIndexCalculator {

	static {
		ParserConfiguration configuration = new ParserConfiguration();
		configuration.setLanguageLevel(ParserConfiguration.LanguageLevel.JAVA_21);
		StaticJavaParser.setConfiguration(configuration);
	}

	public static void processJavaFile(File javaFile, Map<String, ClassMetrics> results) throws IOException {
		CompilationUnit cu = StaticJavaParser.parse(javaFile);

		cu.findAll(MethodDeclaration.class).forEach(method -> {
			// Every method in the file, including those in nested or secondary types, is credited
			// to the primary type; without one it goes under UnknownClass.
			String className = cu.getPrimaryType()
					.flatMap(td -> td.getFullyQualifiedName())
					.orElse("UnknownClass");

			int loc = calculateLOC(method);
			int cyclo = calculateCyclomaticComplexity(method);
			double commentDensity = calculateCommentDensity(method);
			HalsteadMetrics halstead = calculateHalsteadMetrics(method);
			double mi = calculateMI(loc, cyclo, halstead.getVolume(), commentDensity);

			results.computeIfAbsent(className, k -> new ClassMetrics(className))
					.updateMetrics(loc, cyclo, mi, commentDensity);
		});
	}

	private static int calculateLOC(MethodDeclaration method) {
		// Counts lines of the method as printed back by the parser, so original formatting and
		// blank lines do not matter.
		return method.toString().split("\n").length;
	}

	private static int calculateCyclomaticComplexity(MethodDeclaration method) {
		List<Statement> statements = method.findAll(Statement.class);
		// Starts at 1 and adds one per if, for, while or switch statement, so two ifs and a while
		// give 4; other branches add nothing.
		return (int) statements.stream()
				.filter(s -> s.isIfStmt() || s.isForStmt() || s.isWhileStmt() || s.isSwitchStmt()).count() + 1;
	}

	private static double calculateCommentDensity(MethodDeclaration method) {
		long commentLines = method.getAllContainedComments().stream()
				.mapToLong(c -> c.getContent().split("\n").length)
				.sum();
		int loc = calculateLOC(method);
		// For example, 3 comment lines in a 12-line method give 0.25.
		return loc == 0 ? 0 : (double) commentLines / loc;
	}

	private static HalsteadMetrics calculateHalsteadMetrics(MethodDeclaration method) {
		String code = method.toString();
		// Aproximación basada en caracteres y tokens del código del método
		int n1 = (int) code.chars().distinct().count();
		int n2 = code.split("\\s+").length;
		int N1 = (int) code.chars().filter(Character::isAlphabetic).count();
		int N2 = code.split("\\W+").length;

		double vocabulary = n1 + n2;
		double length = N1 + N2;
		// Volume is length times log2 of vocabulary, so vocabulary 64 and length 100 give 600.
		double volume = length * (Math.log(vocabulary) / Math.log(2));

		return new HalsteadMetrics(vocabulary, length, volume);
	}

	private static double calculateMI(int loc, int cyclo, double halsteadVolume, double commentDensity) {
		// Math.log is the natural logarithm.
		return Math.max(0, Math.min(100,
				171 - 5.2 * Math.log(loc) - 0.23 * cyclo - 16.2 * Math.log(halsteadVolume) + 50 * Math.log(1 + commentDensity)
		));
	}

	public static void saveResultsToCSV(Map<String, ClassMetrics> results, String outputCsvPath) throws IOException {
		try (FileWriter writer = new FileWriter(outputCsvPath)) {
			writer.write("ClassName,TotalLOC,TotalCyclomaticComplexity,AverageMI,AverageCommentDensity\n");
			// Locale.US keeps the decimal separator a period, so it cannot clash with the comma
			// delimiter.
			for (ClassMetrics metrics : results.values()) {
				writer.write(String.format(Locale.US, "%s,%d,%d,%.2f,%.2f\n",
						metrics.getClassName(),
						metrics.getTotalLOC(),
						metrics.getTotalCyclo(),
						metrics.getAverageMI(),
						metrics.getAverageCommentDensity()
				));
			}
		}
	}
}
