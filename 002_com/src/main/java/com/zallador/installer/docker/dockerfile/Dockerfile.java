package com.zallador.installer.docker.dockerfile;

import com.wm.distman.install.DebugLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The stages are derived once on construction. Later edits to the instruction list are not
 * reflected until init() is called again.
 */
public class Dockerfile {

    List<String> instructions;

    List<DockerfileStage> stages;

    public Dockerfile(List<String> instructions) {
        this.instructions = instructions;
        init();
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<String> getDockerfileAsString() {
        return instructions;
    }

    public void init() {
        this.stages = createDockerfileStages(this.instructions);
    }

    /**
     * Store the dockerfile to the given destination path
     * @param destination
     */
    public void store(Path destination) throws DockerfileGenerationException {
        DebugLog.debug("Store Dockerfile to " + destination);
        DebugLog.debug("Dockerfile content: ");
        File f = destination.toFile();
        // The written file is removed when the JVM exits normally.
        f.deleteOnExit();
        try (FileWriter fileWriter = new FileWriter(f);
                PrintWriter printWriter = new PrintWriter(fileWriter)) {
            // Each line is logged and then written with the platform line separator, in
            // FileWriter's default charset.
            instructions.stream()
                    .peek(DebugLog::debug)
                    .forEach(printWriter::println);
        } catch (IOException e) {
            throw new DockerfileGenerationException(e);
        }
    }

    /**
     * Example: [FROM a, RUN x, FROM b, RUN y] gives end points [2, 4] and stages [0,2) and [2,4).
     * Matching of FROM ignores case. Lines before the first FROM join the first stage.
     */
    private List<DockerfileStage> createDockerfileStages(List<String> dockerFileStringObj) {
        List<DockerfileStage> result = new ArrayList<DockerfileStage>();

//         Here we are extraction multi stage from Dockerfile .
//         For example
//         FROM registry.centos.org/centos/centos:7 as DockerFilerRelatedPara
//         RUN yum insatll json
//         COPY src dest
//         FROM yum/inoncess
//         RUN rpm install demo
//         RUN rpm wget appliaton
//                I have extracted multi stage and create store them in different arraylist
//                first arrayList = FROM registry.centos.org/centos/centos:7 as DockerFilerRelatedPara
//                                 RUN yum insatll json
//                                 COPY src dest
//                Second arrayList = FROM yum/inoncess
//                                RUN rpm install demo
//                                RUN rpm wget appliaton
//
//         At the end combine result should be like this  list(firstStageValue,secondStageValue) .

        List<Integer> stageEndPoints = dockerFileStringObj.stream()
                .filter(l -> l.toUpperCase().startsWith("FROM"))
                .map(dockerFileStringObj::indexOf)
                .skip(1)
                .map(i -> i--)
                .collect(Collectors.toList());
        // The last stage always ends at the list size. For an empty list this yields a single
        // empty stage.
        stageEndPoints.add(dockerFileStringObj.size());

        Integer currentPoint = 0;

        for (Integer stageEndPoint : stageEndPoints) {
            // indexOf returns the first match, so two identical FROM lines share one index and
            // produce an empty stage. subList returns views backed by the instructions.
            List<String> stageLines = dockerFileStringObj.subList(currentPoint, stageEndPoint);
            result.add(new DockerfileStage(stageLines));
            currentPoint = stageEndPoint;
        }
        return result;
    }
}
