/*
 * One test a job, then the rules they rest on. The plug-in is loaded from target/classes by the
 * stand-in server's own loading code, with a plugins folder of the test's own, ticks advanced by
 * the test and the console read back. The rules of LanguageManager and RunRecord are tested on a
 * plug-in that is given its server, plugin.yml and data folder but never enabled.
 */
package com.caldato.timecommands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.caldato.timecommands.config.LanguageManager;
import com.caldato.timecommands.task.RunRecord;
import com.caldato.timecommands.task.ScheduleTask;
import com.caldato.timecommands.task.WeeklyTask;

import standin.StandInServer;

/**
 * Each test builds its own server and console through start, so output and timers from an earlier
 * start in the same test are left behind with the old server.
 */
class TimeCommandsTest {
	/**
	 * JUnit makes a fresh empty directory for each test method, so the config.yml, data.yml and
	 * lang files one test writes never reach another.
	 */
	@TempDir
	File plugins;
	private StandInServer server;
	private ByteArrayOutputStream console;
	private JavaPlugin plugin;

	/**
	 * Paths resolve inside plugins/TimeCommands, the same folder unenabledPlugin hands to init as
	 * the data folder.
	 */
	private File file(String path) {
		return new File(plugins, "TimeCommands/" + path);
	}

	private void write(String path, String text) throws Exception {
		// The parent folders are made first so that nested paths such as lang/en_us.yml can be
		// written before the plug-in has created its own folder.
		file(path).getParentFile().mkdirs();
		Files.writeString(file(path).toPath(), text);
	}

	/**
	 * Writes config.yml (at ConfigVersion 1.0 unless the text names one) when given, then loads and
	 * enables the plug-in.
	 */
	private void start(String config, ClassLoader parent) throws Exception {
		// With null no config.yml is written, so the plug-in starts from the copy bundled in
		// target/classes.
		if (config != null) {
			write("config.yml", (config.contains("ConfigVersion") ? "" : "ConfigVersion: \"1.0\"\n") + config);
		}
		// A new console per start means printed and ran see only the latest start, e.g. the second
		// start in languageIsChosenAndFallsBack reads none of the zh_cn text.
		console = new ByteArrayOutputStream();
		// Autoflush and UTF-8 let the test read every line as soon as it is printed, Chinese
		// messages included.
		server = new StandInServer(new PrintStream(console, true, StandardCharsets.UTF_8));
		// The parent class loader lets a test hide a class from the plug-in, as
		// missingSchedulerApiDisablesThePlugin does.
		plugin = server.load(new File("target/classes"), plugins, parent);
		plugin.setEnabled(true);
	}

	private void start(String config) throws Exception {
		start(config, getClass().getClassLoader());
	}

	private String printed() {
		return console.toString(StandardCharsets.UTF_8);
	}

	private int ran(String command) {
		// The limit of -1 keeps the empty piece after a match at the very end, so pieces minus one
		// is the count: "x\nConsole ran: say d\n" splits into two pieces, giving 1, where the
		// default limit would give 0.
		return printed().split("Console ran: " + command + "\n", -1).length - 1;
	}

	@Test
	void enableWritesTheFilesAndReportsTheTasks() throws Exception {
		start(null);
		assertTrue(file("config.yml").exists() && file("lang/en_us.yml").exists() && file("lang/zh_cn.yml").exists());
		assertTrue(printed().contains("[TimeCommands] Enabled\n[TimeCommands] Version: 1.0.0\n"), printed());
		assertTrue(printed().contains("[TimeCommands] 4 tasks loaded"));
	}

	@Test
	void configOfAnotherMajorVersionIsReplacedAndOfTheSameIsKept() throws Exception {
		// Major version 0 differs from the jar's 1.0.0, so the file is replaced by the bundled
		// one, whose Language is en_us.
		start("ConfigVersion: \"0.9\"\nLanguage: zh_cn\n");
		assertTrue(Files.readString(file("config.yml").toPath()).contains("Language: en_us"));
		assertTrue(printed().contains("Major version changed (0.9 → 1.0.0)"));
		// 1.2 shares major version 1, so the edited file stays as written.
		start("ConfigVersion: \"1.2\"\nLanguage: zh_cn\n");
		assertTrue(Files.readString(file("config.yml").toPath()).contains("Language: zh_cn"));
	}

	@Test
	void languageIsChosenAndFallsBack() throws Exception {
		start("Language: zh_cn\n");
		assertTrue(printed().contains("插件已启用"), printed());
		start("Language: xx_yy\n");
		assertTrue(printed().contains("[TimeCommands] Enabled"), printed());
		// A key deleted from the file on disk comes from the jar's copy.
		write("lang/en_us.yml", "plugin:\n  enabled: Started\n");
		start("Language: en_us\n");
		assertTrue(printed().contains("\nStarted\n[TimeCommands] Version: 1.0.0"), printed());
	}

	@Test
	void delayTaskRunsOnceAfterItsMinutes() throws Exception {
		start("DelayTasks:\n  - ID: d\n    Command: say d\n    Minutes: 2\n");
		// At 20 ticks a second, 2 minutes is 2 × 60 × 20 = 2400 ticks, so 2399 stops one tick
		// short.
		server.tick(2399);
		assertEquals(0, ran("say d"));
		server.tick(1);
		assertEquals(1, ran("say d"));
		// A further 2400 ticks shows the task does not run again.
		server.tick(2400);
		assertEquals(1, ran("say d"));
	}

	@Test
	void repeatTaskRunsEachPeriodAndZeroOrNegativeMinutesOnce() throws Exception {
		start("RepeatTasks:\n  - ID: r\n    Command: say r\n    Minutes: 1\n  - ID: n\n    Command: say n\n    Minutes: -5\n"
				+ "  - ID: z\n    Command: say z\n    Minutes: 0\n");
		// Minutes of -5 and 0 run once on the first tick instead of starting a repeating timer.
		server.tick(1);
		assertEquals(1, ran("say n"));
		// 1 + 1198 = 1199 ticks, one short of the 1200-tick period.
		server.tick(1198);
		assertEquals(0, ran("say r"));
		server.tick(1);
		assertEquals(1, ran("say r"));
		server.tick(1200);
		assertEquals(2, ran("say r"));
		assertEquals(1, ran("say n"));
		assertEquals(1, ran("say z"));
	}

	/**
	 * Sets the task to the clock's next minute, waits for that minute, then polls twice.
	 */
	private void assertRunsOnceWhenItsMinuteComes(String section, String type, boolean weekly) throws Exception {
		// With under five seconds left in the minute, sleeping six moves past it, so setup cannot
		// run into the target minute.
		if (LocalTime.now().getSecond() >= 55) {
			Thread.sleep(6000);
		}
		// At 10:41:20 this gives 10:42:00; the hour is written unpadded, which parseTime accepts.
		LocalDateTime at = LocalDateTime.now().plusMinutes(1).truncatedTo(ChronoUnit.MINUTES);
		start(section + ":\n  - ID: t\n    Command: say t\n    Time: \"" + at.getHour() + ":" + String.format("%02d", at.getMinute())
				+ "\"\n" + (weekly ? "    Week: " + at.getDayOfWeek() + "\n" : ""));
		// Still inside the earlier minute, so nothing may run yet.
		server.tick(1);
		assertEquals(0, ran("say t"));
		// The sleep ends 200 ms into the target minute, so the next ticks poll with the real clock
		// on it.
		Thread.sleep(LocalDateTime.now().until(at, ChronoUnit.MILLIS) + 200);
		server.tick(1200);
		assertEquals(1, ran("say t"));
		// data.yml holds the run under its type section and the task ID t.
		assertTrue(Files.readString(file("data.yml").toPath()).contains(type + ":\n  t: "));
		// The real clock may still be in the same minute; the run record keeps the task from
		// running a second time.
		server.tick(1200);
		assertEquals(1, ran("say t"));
	}

	@Test
	void dailyTaskRunsOnceAtItsTime() throws Exception {
		assertRunsOnceWhenItsMinuteComes("ScheduleTasks", "Schedule", false);
	}

	@Test
	void weeklyTaskRunsOnceOnItsDayAndTime() throws Exception {
		assertRunsOnceWhenItsMinuteComes("WeeklyTasks", "Weekly", true);
	}

	@Test
	void badEntriesAreSkippedWithTheirWarnings() throws Exception {
		start("DelayTasks:\n  - ID: empty\n    Command: ''\n  - ID: good\n    Command: say good\n"
				+ "ScheduleTasks:\n  - ID: late\n    Command: say late\n    Time: \"25:00\"\n"
				+ "WeeklyTasks:\n  - ID: someday\n    Command: say someday\n    Week: Someday\n");
		assertTrue(printed().contains("[WARNING] Delay task empty has no Command"), printed());
		assertTrue(printed().contains("[WARNING] Daily task late has an invalid Time 25:00"));
		assertTrue(printed().contains("[WARNING] Weekly task someday has an invalid Week Someday"));
		// Each bad entry is dropped, so only good is counted.
		assertTrue(printed().contains("[TimeCommands] 1 tasks loaded"));
	}

	@Test
	void reloadReplacesTheTasksAndAnswersUsageOtherwise() throws Exception {
		start("DelayTasks:\n  - ID: old\n    Command: say old\n");
		// The file on disk changes after enabling, so the reload must read it afresh.
		write("config.yml", "ConfigVersion: \"1.0\"\nDelayTasks:\n  - ID: new\n    Command: say new\n");
		server.dispatchCommand(server, "timecommands reload");
		assertTrue(printed().contains("Delay task new (1 minutes): say new\n[TimeCommands] 1 tasks loaded\n"
				+ "[TimeCommands] Configuration and tasks reloaded"), printed());
		// The old task had the 1-minute default and would have run within these 1200 ticks, so a
		// count of 0 shows its timer was cancelled.
		server.tick(1200);
		assertEquals(0, ran("say old"));
		assertEquals(1, ran("say new"));
		server.dispatchCommand(server, "timecommands");
		assertTrue(printed().endsWith("Usage: /timecommands reload\n"));
		// "re" is a prefix of reload, so reload is the only completion.
		assertEquals(List.of("reload"), plugin.getCommand("timecommands").getTabCompleter()
				.onTabComplete(server, plugin.getCommand("timecommands"), "timecommands", new String[] { "re" }));
	}

	@Test
	void stopCancelsTheTimers() throws Exception {
		start("RepeatTasks:\n  - ID: r\n    Command: say r\n    Minutes: 1\n");
		server.dispatchCommand(server, "stop");
		// 2400 ticks would have run the 1-minute task twice had its timer survived stop.
		server.tick(2400);
		assertEquals(0, ran("say r"));
		assertTrue(printed().endsWith("[TimeCommands] Disabled\n"));
	}

	@Test
	void metricsClientStartsOptedOut() throws Exception {
		start(null);
		String metrics = Files.readString(new File(plugins, "bStats/config.yml").toPath());
		assertTrue(metrics.contains("enabled: false") && metrics.contains("serverUuid: "), metrics);
		assertTrue(plugin.isEnabled());
	}

	@Test
	void missingSchedulerApiDisablesThePlugin() throws Exception {
		// Any lookup of the scheduler helper that reaches this loader fails, as on a server whose
		// library lacks it; every other class loads from the parent.
		start(null, new ClassLoader(getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (name.equals("pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler")) {
					throw new ClassNotFoundException(name);
				}
				return super.loadClass(name, resolve);
			}
		});
		assertTrue(printed().contains("[TimeCommands] SEVERE: YukinoaAPI is outdated"), printed());
		assertFalse(plugin.isEnabled());
		assertFalse(printed().contains("tasks loaded"));
	}

	@Test
	void timesAndWeekdaysAreParsedOrRefused() {
		// Spaces around the hour and minute are trimmed.
		assertEquals(LocalTime.of(7, 30), ScheduleTask.parseTime(" 7 : 30 "));
		// 24:00 and 12:60 fall outside the clock; the others have the wrong shape or are null.
		for (String bad : new String[] { "24:00", "12:60", "12", "1:2:3", "ab:cd", null }) {
			assertNull(ScheduleTask.parseTime(bad), bad);
		}
		assertEquals(DayOfWeek.FRIDAY, WeeklyTask.parseWeek(" friday "));
		assertNull(WeeklyTask.parseWeek("Someday"));
		assertNull(WeeklyTask.parseWeek(null));
	}

	@Test
	void minutesFallBackToTheirDefaults() throws Exception {
		// d has no Minutes and gets 1; r's text is not a number and gets 60; the quoted "30" is
		// still read as 30.
		start("DelayTasks:\n  - ID: d\n    Command: say d\n"
				+ "RepeatTasks:\n  - ID: r\n    Command: say r\n    Minutes: often\n  - ID: s\n    Command: say s\n    Minutes: \"30\"\n");
		assertTrue(printed().contains("Delay task d (1 minutes)"), printed());
		assertTrue(printed().contains("Repeat task r (60 minutes)"));
		assertTrue(printed().contains("Repeat task s (30 minutes)"));
	}

	@Test
	void configWithoutAReadableMajorVersionIsReplaced() throws Exception {
		// Neither an empty text nor v1.0 yields a major version, so both files are replaced.
		start("ConfigVersion: ''\nLanguage: zh_cn\n");
		assertTrue(Files.readString(file("config.yml").toPath()).contains("Language: en_us"));
		start("ConfigVersion: v1.0\nLanguage: zh_cn\n");
		assertTrue(printed().contains("Unable to parse version: v1.0"));
		assertTrue(Files.readString(file("config.yml").toPath()).contains("Language: en_us"));
	}

	/**
	 * init without setEnabled means onEnable never runs: no tasks or timers start, and the console
	 * output is thrown away.
	 */
	private TimeCommands unenabledPlugin() throws Exception {
		TimeCommands direct = new TimeCommands();
		try (FileInputStream in = new FileInputStream("target/classes/plugin.yml")) {
			direct.init(new StandInServer(new PrintStream(new ByteArrayOutputStream())), new PluginDescriptionFile(in),
					new File(plugins, "TimeCommands"));
		}
		return direct;
	}

	@Test
	void formatFillsPairsAndMarksMissingKeys() throws Exception {
		LanguageManager lang = new LanguageManager(unenabledPlugin());
		lang.loadLanguage();
		// A null value fills id with empty text, leaving two spaces, and week, which has no value,
		// keeps its {week} placeholder.
		assertEquals("Weekly task  has an invalid Week {week} (use Monday to Sunday) and is skipped",
				lang.format("config.invalid-week", "id", null, "week"));
		assertEquals("§c[Missing: no.such]", lang.getMessage("no.such"));
	}

	@Test
	void runRecordHoldsEachOccurrenceOnce() throws Exception {
		TimeCommands direct = unenabledPlugin();
		LocalDateTime at = LocalDateTime.of(2026, 12, 23, 8, 0);
		RunRecord.markDone(direct, "Schedule", "a.b", at);
		RunRecord.load(direct);
		// Thirty seconds later is the same occurrence; the next day and another type are not.
		assertTrue(RunRecord.isDone("Schedule", "a.b", at.plusSeconds(30)));
		assertFalse(RunRecord.isDone("Schedule", "a.b", at.plusDays(1)));
		assertFalse(RunRecord.isDone("Weekly", "a.b", at));
		// The dot in the ID is stored as an underscore, because the configuration splits paths at
		// dots.
		assertTrue(Files.readString(file("data.yml").toPath()).contains("a_b: "));
	}
}
