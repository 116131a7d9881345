/*
 * Picocli parent command named create whose sole subcommand is container-image.
 */
package com.wm.distman.install;

import picocli.CommandLine;

@CommandLine.Command(name = "create", subcommands = ContainerImageCommand.class)
public class CreateCommand {
    public CommandLine.Model.CommandSpec spec;
}
