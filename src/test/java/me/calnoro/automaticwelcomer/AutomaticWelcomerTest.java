package me.calnoro.automaticwelcomer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Loads the plugin as the stand-in server does, from the test class path, and drives it from the console. */
class AutomaticWelcomerTest {

	/**
	 * The prefix the tests expect on plugin replies; each § pair is a colour code as ChatColor
	 * prints it, f for white and 6 for gold.
	 */
	static final String TAG = "§f[§6AutomaticWelcomer§f] ";

	/**
	 * JUnit gives each test its own empty folder, and the server roots plugins/ there, so no
	 * config.yml carries over between tests.
	 */
	@TempDir
	File folder;

	/**
	 * Gets every printed line: log records as [logger] text, console replies bare, messages to a
	 * player as [to name] text and chat as <name> text.
	 */
	final List<String> out = new ArrayList<>();

	StandInServer server;

	@BeforeEach
	void start() throws Exception {
		server = new StandInServer(folder, out::add);
		// Enabling happens here, before any run call, so the enable log line is still in out when
		// the first test looks for it.
		server.load(getClass().getClassLoader());
	}

	/** Runs console lines and returns what they printed. */
	List<String> run(String... lines) {
		// Clearing first means the result holds only these lines' output; tests that read out
		// after tick see what was printed since the last run.
		out.clear();
		for (String line : lines) {
			server.console(line);
		}
		return new ArrayList<>(out);
	}

	Path configFile() {
		return folder.toPath().resolve("plugins/AutomaticWelcomer/config.yml");
	}

	String config() throws IOException {
		return Files.readString(configFile());
	}

	/** Alice is listed, with one line in each list, and greets after exactly 3 seconds. */
	void aliceGreets() {
		// Only the in-memory values change, not the file; Delay 3 with no random delay means 60
		// ticks, as joinedPlayerIsGreetedAfterTheDelay counts.
		run("/aw add welcome Alice Hi %player%", "/aw add welcomeback Alice Back %player%");
		Main.getInstance().getConfig().set("RandomDelay", false);
		Main.getInstance().getConfig().set("Delay", 3);
	}

	@Test
	void enableWritesTheDefaultConfigWithItsHeader() throws IOException {
		assertTrue(out.contains("[AutomaticWelcomer] AutomaticWelcomer Enabled"));
		assertTrue(config().startsWith("# ---AutomaticWelcomer---\n# By sunnyfox42\n"));
		assertTrue(config().contains("DisablePlugin: false"));
	}

	@Test
	void enableFillsMissingKeysOfAnExistingConfigAndKeepsItsValues() throws Exception {
		// Writes a partial config, then loads a second instance, which must keep Delay 9 and Zed
		// while adding the keys the file lacks.
		Files.writeString(configFile(), "Delay: 9\nUsers:\n- Zed\n");
		server.load(getClass().getClassLoader());
		assertTrue(config().contains("Delay: 9\nUsers:\n- Zed\n"));
		assertTrue(config().contains("MinDelay: 2"));
		assertTrue(config().contains("WelcomeBackMessages: {}"));
	}

	@Test
	void noArgumentGetsAReply() {
		assertEquals(List.of(TAG + "§cNo arguements entered. Try /aw help."), run("/aw"));
	}

	@Test
	void sendersWithoutTheNodesAreRefused() {
		String refused = "§cYou do not have permission to do this command!";
		// Nobody joins with no nodes at all; the refusal goes to him as a player message and
		// carries no tag.
		assertEquals(List.of("[to Nobody] " + refused), run("join Nobody", "Nobody /aw help"));
		// Vic's one node, viewusers, covers none of reload, help or disableplugin.
		assertEquals(List.of("[to Vic] " + refused, "[to Vic] " + refused, "[to Vic] " + refused),
				run("join Vic automaticwelcomer.viewusers", "Vic /aw reload", "Vic /aw help", "Vic /aw disableplugin"));
	}

	@Test
	void helpShowsTheMenu() {
		List<String> lines = run("/aw help");
		assertEquals("§6-----AutomaticWelcomer Help Menu-----", lines.get(0));
		assertEquals(6, lines.size());
	}

	@Test
	void reloadReadsEditsMadeToTheFile() throws IOException {
		// Edits the file behind the plugin's back; Users: [] is how the empty list is written, so
		// the replace finds it.
		Files.writeString(configFile(), config().replace("Users: []", "Users:\n- Zed"));
		assertTrue(run("/aw reload").contains("[AutomaticWelcomer] AutomaticWelcomer Config Reloaded"));
		assertEquals(TAG + "§a1: §cZed", run("/aw view users").get(1));
	}

	@Test
	void disablePluginTogglesAndStopsGreetings() throws IOException {
		aliceGreets();
		assertEquals(List.of(TAG + "§cDisable automatic welcome messages."), run("/aw disableplugin"));
		assertTrue(config().contains("DisablePlugin: true"));
		run("join Alice", "join Bob");
		// 200 ticks is well past the 60-tick delay that aliceGreets sets, so silence means no
		// greeting came out.
		server.tick(200);
		assertEquals(List.of(), out);
		assertEquals(List.of(TAG + "§cEnable automatic welcome messages."), run("/aw disableplugin"));
		assertTrue(config().contains("DisablePlugin: false"));
	}

	@Test
	void addRegistersTheUserAndStoresTheLine() throws IOException {
		assertEquals(List.of(TAG + "§aAdded Alice to the users, with this WelcomeNewPlayerMessages line: §fHi there"),
				run("/aw add welcome Alice Hi there"));
		// The expected text follows the block layout of the saved YAML: list items unindented
		// under Users and indented two spaces under a nested key.
		assertTrue(config().contains("Users:\n- Alice\nWelcomeNewPlayerMessages:\n  Alice:\n  - Hi there\n"));
	}

	@Test
	void addRules() throws IOException {
		// One word after the player is too few for a message, and nothing is written.
		assertEquals(List.of(TAG + "§cUsage: /aw add <welcome/welcomeback> <player> <message>"), run("/aw add welcome Alice"));
		assertFalse(config().contains("Alice"));
		// Ann may add lines, but Zed is not yet a user, and adding a user needs a node she lacks.
		assertEquals(List.of("[to Ann] " + TAG + "§cYou do not have permission to add new users."),
				run("join Ann automaticwelcomer.addwelcomemessage", "Ann /aw add welcome Zed hi"));
		run("/aw add welcome Alice One");
		// Alice is already a user, so the reply changes and Two is appended after One.
		assertEquals(List.of(TAG + "§aAdded this WelcomeNewPlayerMessages line for Alice: §fTwo"), run("/aw add welcome Alice Two"));
		assertTrue(config().contains("  Alice:\n  - One\n  - Two\n"));
		assertEquals(List.of(TAG + "§aAdded Bob to the users, with this WelcomeNewPlayerMessages line: §fPay $1 \\ me"),
				run("/aw add welcome Bob Pay $1 \\ me"));
		assertEquals(List.of(TAG + "§aAdded this WelcomeNewPlayerMessages line for Bob: §fOr $2"), run("/aw add welcome Bob Or $2"));
		assertTrue(config().contains("  Bob:\n  - Pay $1 \\ me\n  - Or $2\n"), "a $ or \\ in a line is stored as typed");
	}

	@Test
	void viewUsersNumbersThemFromOne() {
		run("/aw add welcome Alice a", "/aw add welcome Bob b");
		// Users are numbered 1 and 2 in the order they were added.
		assertEquals(List.of(TAG + "§6Users:", TAG + "§a1: §cAlice", TAG + "§a2: §cBob"), run("/aw view users"));
	}

	@Test
	void viewShowsAUsersLines() {
		aliceGreets();
		assertEquals(List.of(TAG + "§6WelcomeBackMessages of Alice:", TAG + "§a1: §cBack %player%"), run("/aw view welcomeback Alice"));
	}

	@Test
	void viewRules() {
		aliceGreets();
		assertEquals(List.of(TAG + "§cUser does not exist in the config."), run("/aw view welcome Zed"));
		// Bob's viewwelcomemessage node is not enough to view another user's lines.
		assertEquals(List.of("[to Bob] " + TAG + "§cYou do not have permission to view other users welcome messages."),
				run("join Bob automaticwelcomer.viewwelcomemessage", "Bob /aw view welcome Alice"));
	}

	@Test
	void delRemovesMessageNumberN() throws IOException {
		run("/aw add welcome Alice One", "/aw add welcome Alice Two");
		// Numbers count from 1, so 1 removes One and leaves Two.
		assertEquals(List.of(TAG + "§cDeleted this WelcomeNewPlayerMessages line of Alice: §fOne"), run("/aw del welcome 1 Alice"));
		assertTrue(config().contains("  Alice:\n  - Two\nWelcomeBackMessages"));
	}

	@Test
	void delRules() throws IOException {
		run("/aw add welcome Alice One");
		// Alice has one line, so 2 is out of range and the file keeps One.
		assertEquals(List.of(TAG + "§cMessage number §a2§c not found."), run("/aw del welcome 2 Alice"));
		assertTrue(config().contains("  Alice:\n  - One\n"));
		run("/aw add welcome Alice Pay $1");
		assertEquals(List.of(TAG + "§cDeleted this WelcomeNewPlayerMessages line of Alice: §fPay $1"), run("/aw del welcome 2 Alice"));
		assertTrue(config().contains("  Alice:\n  - One\nWelcomeBackMessages"));
		String usage = TAG + "§cUsage: /aw del <welcome/welcomeback> <number> <player>";
		// A number that does not parse as an integer gives the usage line, whether it is a word or
		// a decimal.
		assertEquals(List.of(usage), run("/aw del welcome one Alice"));
		assertEquals(List.of(usage), run("/aw del welcome 1.5 Alice"));
		assertEquals(List.of("[to Bob] " + TAG + "§cYou do not have permission to delete other users from the config."),
				run("join Bob automaticwelcomer.deluser", "Bob /aw del user Alice"));
	}

	@Test
	void delUserRemovesTheUserAndTheirLines() throws IOException {
		aliceGreets();
		assertEquals(List.of(TAG + "§cDeleted Alice and all of their lines."), run("/aw del user Alice"));
		// Removing the last user leaves the empty forms: [] for the list and {} for both maps.
		assertTrue(config().contains("Users: []\nWelcomeNewPlayerMessages: {}\nWelcomeBackMessages: {}\n"));
	}

	@Test
	void tabCompletesByThePlayersNodes() {
		// Alice holds only the wildcard node, which must open every branch; Steve is online, so
		// there is a name to complete.
		run("join Alice automaticwelcomer.*", "join Steve");
		assertEquals(List.of("[add, view, del, disableplugin, reload, help]"), run("tab Alice aw "));
		assertEquals(List.of("[welcome, welcomeback]"), run("tab Alice aw add "));
		assertEquals(List.of("[users, welcome, welcomeback]"), run("tab Alice aw view "));
		assertEquals(List.of("[welcome, welcomeback, user]"), run("tab Alice aw del "));
		// Number and message slots have nothing to list, so a single placeholder is offered.
		assertEquals(List.of("[<number>]"), run("tab Alice aw del welcome "));
		assertEquals(List.of("[<message>]"), run("tab Alice aw add welcome Steve "));
		// Each player slot, wherever it falls in the command, completes St to the online Steve.
		assertEquals(List.of("[Steve]", "[Steve]", "[Steve]", "[Steve]"),
				run("tab Alice aw view welcome St", "tab Alice aw del user St", "tab Alice aw add welcome St", "tab Alice aw del welcome 1 St"));
	}

	@Test
	void tabRules() {
		assertEquals(List.of("[help]"), run("join Hal automaticwelcomer.help", "tab Hal aw "));
		// The server itself is the sender here, acting as the console, and gets null rather than a
		// list.
		assertNull(Main.getInstance().getCommand("aw").tabComplete(server, "aw", new String[] { "" }));
	}

	@Test
	void joinedPlayerIsGreetedAfterTheDelay() {
		aliceGreets();
		run("join Alice", "join Bob");
		server.tick(59);
		// 59 ticks is one short of 3 seconds at 20 ticks each.
		assertEquals(List.of(), out);
		server.tick(1);
		assertEquals(List.of("<Alice> Hi Bob"), out);
	}

	@Test
	void joinRules() {
		aliceGreets();
		run("/aw add welcome Carol Yo %player%");
		run("join Alice");
		server.tick(200);
		// Alice's own join greets nobody, and Carol, listed but never online, says nothing.
		assertEquals(List.of(), out, "the player who joined and an offline user greet nobody");
		// Bob's first join schedules Hi for 60 ticks later, and his quit does not stop it.
		run("join Bob", "quit Bob");
		server.tick(40);
		// Bob rejoins 40 ticks in and counts as played before, so his Back line and Dan's Hi fall
		// due at tick 100, after Hi Bob at tick 60.
		run("join Bob", "join Dan");
		server.tick(200);
		assertEquals(List.of("<Alice> Hi Bob", "<Alice> Back Bob", "<Alice> Hi Dan"), out, "each greeting names its own joiner");
	}

	@Test
	void randomDelayLiesFromMinDelayToDelay() {
		aliceGreets();
		Main.getInstance().getConfig().set("RandomDelay", true);
		Main.getInstance().getConfig().set("MinDelay", 4);
		Main.getInstance().getConfig().set("Delay", 5);
		run("join Alice", "join Bob");
		// MinDelay 4 and Delay 5 put the greeting between 80 and 100 ticks, and 79 is just below
		// that range.
		server.tick(79);
		assertEquals(List.of(), out);
		server.tick(21);
		assertEquals(List.of("<Alice> Hi Bob"), out);
		Set<Integer> drawn = new HashSet<>();
		for (int i = 0; i < 300; i++) {
			// The first argument plays Delay and the second MinDelay, so 8 above 3 should give
			// draws from 1 to 3; missing one of those in 300 draws is vanishingly unlikely.
			drawn.add(Main.getInstance().randomNum(3, 8));
		}
		assertEquals(Set.of(1, 2, 3), drawn, "a MinDelay above Delay counts as 1");
		assertEquals(0, Main.getInstance().randomNum(0, 2), "a Delay of 0 gives no delay");
	}
}
