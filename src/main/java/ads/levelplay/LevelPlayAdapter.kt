package ads.levelplay

// Another name of the LevelPlay network entry point.
typealias LevelPlayAdapter = InitController
