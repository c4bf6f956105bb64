package com.zentaria.util.classes.symbolic;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DaeSystemTest {

	/** x' = y, y' = w, x = u, z = 2*w: w is eliminated, and x = u is differentiated twice. */
	private static String reduce(SymbVar.Type uType) {
		DaeSystem dae = new DaeSystem("t");
		dae.addVariable("x", SymbVar.Type.STATE, null);
		dae.addVariable("y", SymbVar.Type.STATE, null);
		dae.addVariable("w", SymbVar.Type.DEPENDENT, null);
		dae.addVariable("u", uType, "1");
		dae.addVariable("z", SymbVar.Type.DEPENDENT, null);
		for (String eq : new String[] {"d(x,t)-y", "d(y,t)-w", "x-u", "z-2*w"})
			dae.addEquationText(eq);
		dae.solve();
		assertEquals("0.5*z", dae.eliminatedExpression(2));
		dae.pruneUnmatched();
		return dae.toString();
	}

	@Test
	void eliminatesAndReducesIndexWithDummyDerivatives() {
		assertTrue(reduce(SymbVar.Type.CONSTANT).endsWith("x_dummy1\nx_dummy2\ny_dummy1\n\n"
				+ "x-u = 0\nx_dummy1-y = 0\ny_dummy1-0.5*z = 0\nx_dummy1 = 0\nx_dummy2 = 0\nx_dummy2-y_dummy1 = 0\n"));
	}

	/** An external input is known: it must neither absorb x = u nor get a dummy for u''. */
	@Test
	void externalVariableIsNoUnknownOfTheReduction() {
		assertTrue(reduce(SymbVar.Type.EXTERNAL).endsWith("x_dummy1\nx_dummy2\ny_dummy1\n\n"
				+ "x-u = 0\nx_dummy1-y = 0\ny_dummy1-0.5*z = 0\nx_dummy1-d(u,t) = 0\nx_dummy2-d(d(u,t),t) = 0\nx_dummy2-y_dummy1 = 0\n"));
	}

	/** a = 2*u is eliminated, so a-x = 0 gives x the dummy, as x-a = 0 does. */
	@Test
	void eliminatedVariableGetsNoDummy() {
		DaeSystem dae = new DaeSystem("t");
		dae.addVariable("x", SymbVar.Type.STATE, null);
		dae.addVariable("y", SymbVar.Type.DEPENDENT, null);
		dae.addVariable("a", SymbVar.Type.DEPENDENT, null);
		dae.addVariable("u", SymbVar.Type.EXTERNAL, "1");
		for (String eq : new String[] {"d(x,t)-y", "a-x", "a-2*u"})
			dae.addEquationText(eq);
		dae.solve();
		dae.pruneUnmatched();
		assertTrue(dae.toString().endsWith("x_dummy1\n\na-x = 0\nx_dummy1-y = 0\nd(a,t)-x_dummy1 = 0\n"), dae::toString);
	}

	/** The structure check accepts an equation without unknowns beside an unused variable. */
	@Test
	void isolatedEquationAndVariableAreLeftAsTheyAre() {
		DaeSystem dae = new DaeSystem("t");
		dae.addVariable("x", SymbVar.Type.STATE, null);
		dae.addVariable("a", SymbVar.Type.DEPENDENT, null);
		dae.addVariable("u", SymbVar.Type.EXTERNAL, "1");
		dae.addEquationText("d(x,t)-1");
		dae.addEquationText("u-2");
		dae.solve();
		assertTimeoutPreemptively(Duration.ofSeconds(30), dae::pruneUnmatched);
		assertTrue(dae.toString().endsWith("\n\n-1+d(x,t) = 0\n-2+u = 0\n"), dae::toString);
	}

	/** Without its chain, solve eliminates a = b; the chain keeps a, its first variable. */
	@Test
	void registeredChainKeepsItsFirstVariable() {
		DaeSystem dae = new DaeSystem("t");
		dae.addVariable("x", SymbVar.Type.STATE, null);
		int a = dae.addVariable("a", SymbVar.Type.DEPENDENT, null);
		dae.addVariable("b", SymbVar.Type.DEPENDENT, null);
		dae.addEquationText("d(x,t)-a*b");
		dae.addEquationText("a-b");
		dae.setChain(a, new int[] {1});
		dae.solve();
		assertEquals("a", dae.eliminatedExpression(2));
	}

	/** Expanding w = 2*z inside g(w) adds an order that sorts before g(g(x)), which is still to come. */
	@Test
	void matchingExpandsAnEliminatedVariableIntoANewOrder() {
		DaeSystem dae = new DaeSystem("t");
		dae.addKnownName("g");
		dae.addVariable("x", SymbVar.Type.STATE, null);
		dae.addVariable("y", SymbVar.Type.STATE, null);
		dae.addVariable("w", SymbVar.Type.DEPENDENT, null);
		dae.addVariable("z", SymbVar.Type.EXTERNAL, "1");
		for (String eq : new String[] {"d(x,t)-y", "d(y,t)-g(w)-g(g(x))", "w-2*z"})
			dae.addEquationText(eq);
		dae.solve();
		dae.pruneUnmatched();
		assertTrue(dae.toString().endsWith("w = 2*z (ELIMINATED)\nz\n\nd(x,t)-y = 0\nd(y,t)-g(w)-g(g(x)) = 0\n"), dae::toString);
	}

	/** cs.daeoutputfile is read once, at class load, so the solve runs in a JVM of its own. */
	@Test
	void solveEndsWhenTheDebugFileFolderIsMissing(@TempDir Path dir) throws Exception {
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Dcs.daeoutputfile=" + dir.resolve("missing/dae.csv"),
				DaeSystemTest.class.getName()).inheritIO().start();
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(ended && p.exitValue() == 0);
	}

	public static void main(String[] args) {
		reduce(SymbVar.Type.CONSTANT);
	}

	@Test
	void eliminationLogListsTheQueue(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("elim.log");
		System.setProperty("cs.daeeliminationlogfile", file.toString());
		try {
			EliminationLog log = new EliminationLog();
			List<DaeVar> vars = List.of(new DaeVar(new SymbVar("z"), 0, DaeVar.Type.ALGEBRAIC, 2, null));
			log.logBeforeElimination(vars);
			log.logAfterElimination(vars);
		} finally {
			System.clearProperty("cs.daeeliminationlogfile");
		}
		List<String> lines = Files.readAllLines(file);
		assertTrue(lines.containsAll(List.of("There are 1 variables.", "Sum of elimination weights = 2", "0,z(INDEPENDENT)(ALGEBRAIC),2")), lines::toString);
	}
}
