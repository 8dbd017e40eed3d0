package bottomsheet

/** The bottom option sheet under the name the online home uses. */
typealias OptionsSheet = app.bottomsheet.BottomOptionsDialog
