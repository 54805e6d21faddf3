package app.event.dao

// The monitor that EventDatabase.getInstance holds while it creates the one database.
class DbLock
